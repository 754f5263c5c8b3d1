/*
 * Converts between the numbers 1 to 15 and the view ids R.id.btn1 to R.id.btn15, in both
 * directions, returning 0 when there is no match.
 */
package com.fenvetix.edgevolume;

public class VolumeIdsUtil {

    /**
     * Any id outside 1 to 15, such as 0 or 16, falls through the switch and yields 0.
     */
    public static int getSliderButtonId(int id) {

        switch (id) {
            case 1:
                return R.id.btn1;
            case 2:
                return R.id.btn2;
            case 3:
                return R.id.btn3;
            case 4:
                return R.id.btn4;
            case 5:
                return R.id.btn5;
            case 6:
                return R.id.btn6;
            case 7:
                return R.id.btn7;
            case 8:
                return R.id.btn8;
            case 9:
                return R.id.btn9;
            case 10:
                return R.id.btn10;
            case 11:
                return R.id.btn11;
            case 12:
                return R.id.btn12;
            case 13:
                return R.id.btn13;
            case 14:
                return R.id.btn14;
            case 15:
                return R.id.btn15;
        }
        return 0;
    }

    /**
     * Compares the id against each button id in turn, and any id that is not one of btn1 to btn15
     * yields 0. Over 1 to 15 this is the inverse of getSliderButtonId, so
     * getVolumeFromId(getSliderButtonId(7)) is 7.
     */
    public static int getVolumeFromId(int id) {
        int volumeId = 0;

        if (id == R.id.btn1) volumeId = 1;
        else if (id == R.id.btn2) volumeId = 2;
        else if (id == R.id.btn3) volumeId = 3;
        else if (id == R.id.btn4) volumeId = 4;
        else if (id == R.id.btn5) volumeId = 5;
        else if (id == R.id.btn6) volumeId = 6;
        else if (id == R.id.btn7) volumeId = 7;
        else if (id == R.id.btn8) volumeId = 8;
        else if (id == R.id.btn9) volumeId = 9;
        else if (id == R.id.btn10) volumeId = 10;
        else if (id == R.id.btn11) volumeId = 11;
        else if (id == R.id.btn12) volumeId = 12;
        else if (id == R.id.btn13) volumeId = 13;
        else if (id == R.id.btn14) volumeId = 14;
        else if (id == R.id.btn15) volumeId = 15;

        return volumeId;
    }
}
