/*
 * Edit text that starts in the ltGray13 color and switches to the branded font and base size when
 * branding defines one. It also reports the back key to an optional listener before the keyboard
 * handles it.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;

public class CustomEditText extends AppCompatEditText {
    Context context;
    BackKeyInterface backKeyI;

    public CustomEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.backKeyI = null;
        style(context, attributeSet);
    }

    public void setBackKeyI(BackKeyInterface backKeyInterface) {
        backKeyI = backKeyInterface;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of the back key triggers the callback, so one press notifies once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backKeyI != null) {
                backKeyI.onBackKey();
            }
        }
        // Returning false leaves the event to normal processing, so the input method still
        // receives it.
        return false;
    }

    private void style(Context context, AttributeSet attributeSet) {
        setTextColor(ContextCompat.getColor(context, R.color.ltGray13));
        try {
            if (Branding.clientFont != null) {
                int sizeDp = Branding.clientFont.baseFontSize;
                // Boldness is read before any typeface is replaced, because after the normal font
                // is set the check would no longer see the bold face from XML.
                boolean isBold = Typeface.DEFAULT_BOLD.equals(getTypeface());
                if (Branding.clientFont.fontNormal != null) {
                    this.setTypeface(Branding.clientFont.fontNormal);
                }
                if (isBold) {
                    if (Branding.clientFont.fontBold != null) {
                        this.setTypeface(Branding.clientFont.fontBold);
                    }
                }
                // No per-view offset is added, so the text uses exactly the branded base size in
                // dp.
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface BackKeyInterface {
        void onBackKey();
    }
}
