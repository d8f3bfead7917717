package com.mivorio.dev614192.app669782;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class MivorioPreferencesFragment extends PreferenceFragmentCompat {

  /**
   * Empty override, so creating this fragment adds no preferences.
   */
  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

  }
}
