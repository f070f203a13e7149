/*
 * Drawing-side paint Image type, as returned by Adapter.createImageAdapter.
 */
package com.f1j.drawing;

public interface ImageAdapter extends com.f1j.paint.Image {
}
