/*
 * Lazily created singleton with a private constructor, plus a static txtBookDate string that
 * exists independently of any instance.
 */
package com.lanveria.service;

public class SaveData {

	public static String txtBookDate;
	
	// 单例模式
	private static SaveData Instance = null;

	private SaveData(){
		
	}
	
	public static SaveData getInstance() {

		if (Instance == null) {
			
			Instance = new SaveData();
			
		}

		return Instance;
	}

}
