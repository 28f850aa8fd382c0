/*
 * Base fragment that takes the shared Language singleton in onCreate, so subclasses can use
 * mLanguage from then on; before onCreate the field is null.
 */
package com.melretia.iredarca.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.melretia.iredarca.language.Language;

public abstract class BaseFragment extends Fragment{

  protected Language mLanguage;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mLanguage = Language.getInstance();
  }

}
