package net.brivaria.sumafruits;

import android.os.Bundle;

/** Lets a page hand its form data to the screen that hosts it. */
public interface SendData {
    void shareInput(Bundle bundle);
}
