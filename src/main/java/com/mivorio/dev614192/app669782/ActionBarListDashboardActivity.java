/*
 * Abstract DashboardActivity subclass whose subclasses must handle adapter item clicks.
 */
package com.mivorio.dev614192.app669782;

import android.widget.AdapterView;

public abstract class ActionBarListDashboardActivity extends DashboardActivity implements
    AdapterView.OnItemClickListener {}
