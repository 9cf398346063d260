package com.welbelix.gaian.welbelix;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: under Robolectric the framework's ZoomButtonsController is built without its zoom
 * buttons, so enabling them (osmdroid's built-in zoom controls) would fail; on a device they exist.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
