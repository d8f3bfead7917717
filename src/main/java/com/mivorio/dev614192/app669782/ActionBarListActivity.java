/*
 * Abstract MivorioActivity subclass whose subclasses must handle adapter item clicks.
 */
package com.mivorio.dev614192.app669782;

import android.widget.AdapterView;

public abstract class ActionBarListActivity extends MivorioActivity implements
    AdapterView.OnItemClickListener {}
