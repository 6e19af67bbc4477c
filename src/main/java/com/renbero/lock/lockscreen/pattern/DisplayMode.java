package com.renbero.lock.lockscreen.pattern;

/**
 * 显示模式
 */
public enum DisplayMode {
	/**
	 * Colours the drawn pattern by outcome.
	 */
	Correct, 	//正确
	Animate,	//活动
	Wrong		//错误
}
