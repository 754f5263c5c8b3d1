/*
 * Implements all three SeekBar change callbacks as empty bodies, so a subclass can override just
 * the ones it needs.
 */
package com.fenvetix.edgevolume;

import android.widget.SeekBar;

class MySeekbarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
