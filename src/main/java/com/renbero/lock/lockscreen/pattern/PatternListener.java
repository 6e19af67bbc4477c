/*
 * Callbacks for a pattern being started, cleared, extended cell by cell, and finished.
 */
package com.renbero.lock.lockscreen.pattern;

import java.util.List;

public interface PatternListener {
	void onPatternStart();

	void onPatternCleared();

	void onPatternCellAdded(List pattern);

	void onPatternDetected(List pattern);

}
