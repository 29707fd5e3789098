/*
 * An activity that adds nothing to the Activity base class.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;

public class ProjectDetail2 extends Activity {
}
