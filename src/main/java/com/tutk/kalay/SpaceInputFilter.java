/*
 * Input filter that drops an insertion only when it is exactly one space. Returning null keeps any
 * other input, including text that contains spaces, unchanged.
 */
package com.tutk.kalay;

import android.text.InputFilter;
import android.text.Spanned;

final class SpaceInputFilter implements InputFilter {
  SpaceInputFilter() {}
  
  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    if (source.equals(" ")) return ""; 
    return null;
  }
}
