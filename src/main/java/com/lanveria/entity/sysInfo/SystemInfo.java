package com.lanveria.entity.sysInfo;

import com.lanveria.application.Game;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

/**
 * Puts the app's version into the "system_info" table Lua reads.
 */
public class SystemInfo {

	public void setVersion() {
		AppActivity.dict_set_string(HandMachine.kSystemInfo,
				HandMachine.kversionName, Game.versionName);
		AppActivity.dict_set_int(HandMachine.kSystemInfo,
				HandMachine.kversionCode, Game.versionCode);
	}
}
