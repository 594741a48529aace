/*
 * Activity with no layout or behaviour; onCreate only calls the superclass.
 */
package com.quarinex.ui;

import android.app.Activity;
import android.os.Bundle;

/**积分商城
 */
public class IntegralMall extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		}
}
