/*
 * Component click callback; RentCalculationFragment acts only when the int is 5.
 */
package com.ly.buildhome.joggle;

public interface OnComponetClick {
    void onComponetClickListener(int id, String text);
}
