// Stand-in for the Sendbird UIKit's interfaces.OnInputTextChangedListener (not served): told of every change of the
// message input of the UIKit stand-in's ChannelFragment.
package com.sendbird.uikit.interfaces;

public interface OnInputTextChangedListener {
    void onInputTextChanged(CharSequence s, int start, int before, int count);
}
