// Stand-in for the draggable panel library's DraggableListener: told of each state the panel takes.
package com.github.pedrovgs;

public interface DraggableListener {
	void onMaximized();
	void onMinimized();
	void onClosedToLeft();
	void onClosedToRight();
}
