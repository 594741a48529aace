/*
 * Adds no members and reuses the fields of TodayModel as they are.
 */
package com.quarinex.Bean;

import com.quarinex.jifen.model.TodayModel;

public class Home_xianliangtamai_Model extends TodayModel {
}
