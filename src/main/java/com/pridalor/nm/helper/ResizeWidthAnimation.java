/*
 * Animates a view's layout width from its width at construction to a target width by rewriting
 * LayoutParams.width on each frame and requesting layout. For example, a start of 100 and a target
 * of 300 at interpolatedTime 0.25 give 100 + (int)(200 * 0.25) = 150.
 */
package com.pridalor.nm.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeWidthAnimation extends Animation {
        private int mWidth;
        private int mStartWidth;
        private View mView;

        public ResizeWidthAnimation( View view, int width) {
            mView = view;
            mWidth = width;
            // The start width is read once, here. A view that has not been laid out yet reports 0,
            // so the animation then grows from zero.
            mStartWidth = view.getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float anos = (mStartWidth + (int)( (mWidth - mStartWidth) * interpolatedTime));
            final int newWidth = (int)anos;
            mView.getLayoutParams().width = newWidth;
            mView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
