/*
 * Touch listener that takes over vertical drags and hands other gestures back through UIUtils. A
 * DOWN records the start point, unless it lands inside a high-priority view. A move of more than
 * THRESHOLD pixels vertically reports the total vertical offset to the Listener, while a sideways
 * move replays the down and the move on the root view. On UP, a vertical drag ends with
 * onEndScrollVertical, and a gesture that never scrolled is replayed as a tap at its starting
 * point.
 */
package com.selnetra.ui.listener;

import android.view.MotionEvent;
import android.view.View;

import com.selnetra.utils.UIUtils;

import java.util.List;

public class VerticalScrollListener implements View.OnTouchListener{
	
	private final Listener m_Listener;
	private final List<View> m_HighPriorityViews;
	private boolean m_VerticalScrolling;
	private float m_XPos;
	private float m_YPos;
	private MotionEvent m_Event;
	private static final int THRESHOLD = 10;
	
	public VerticalScrollListener(List<View> highPriorityViews, Listener listener) {
		m_Listener = listener;
		m_HighPriorityViews = highPriorityViews;
	}
	
	public VerticalScrollListener(Listener listener) {
		m_Listener = listener;
		m_HighPriorityViews = null;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (hasHighPriorityView((int)event.getX(), (int)event.getY())) {
				return false;
			}
			
			// A DOWN that arrives while a gesture is still recorded is passed on and clears the
			// record, so the next DOWN starts fresh.
			if (m_Event != null) {
				m_Event = null;
				return false;
			}
			
			m_Event = event;
			m_VerticalScrolling = false;
			m_XPos = m_Event.getX();
			m_YPos = m_Event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float verticalDelta = event.getY() - m_YPos;
			// Once scrolling starts, the flag keeps every later move vertical. Down at y=100:
			// y=105 reports nothing, y=112 reports 12, and a return to y=104 still reports 4.
			if (m_VerticalScrolling || Math.abs(verticalDelta) > THRESHOLD) {
				m_VerticalScrolling = true;
				if (m_Listener != null) {
					m_Listener.onScrollVertical(verticalDelta);
				}
				return true;
			} else if(Math.abs(event.getX() - m_XPos) > THRESHOLD) {
				// The view's place in the window moves the replay into the root view's coordinates.
				int[] origin = new int[2];
				v.getLocationInWindow(origin);
				UIUtils.touchDownView(v.getRootView(), m_XPos + origin[0], m_YPos + origin[1]);
				UIUtils.touchMoveView(v.getRootView(), event.getX() + origin[0], event.getY() + origin[1], 700);
			}
			
			break;
		case MotionEvent.ACTION_UP:
			if (m_VerticalScrolling) {
				verticalDelta = event.getY() - m_YPos;
				// The end callback fires only when the final offset exceeds THRESHOLD, so a drag
				// that returns near its start ends silently.
				if (m_Listener != null && Math.abs(verticalDelta) > THRESHOLD) {
					m_Listener.onEndScrollVertical(verticalDelta);
				}
				m_VerticalScrolling = false;
				m_Event = null;
				return true;
			} else if (m_Event != null) {
				int[] origin = new int[2];
				v.getLocationInWindow(origin);
				UIUtils.touchView(v.getRootView(), m_XPos + origin[0], m_YPos + origin[1]);
				return true;
			}
			return false;
		default:
			return false;
		}
		
		return true;
	}
	
	private boolean hasHighPriorityView(int xPos, int yPos) {
		if (m_HighPriorityViews == null) {
			return false;
		}
		
		for (View view : m_HighPriorityViews) {
			if (UIUtils.isViewInBounds(view, xPos, yPos)) {
				return true;
			}
		}
		
		return false;
	}
	
	public interface Listener {
		void onScrollVertical(float verticalDelta);
		void onEndScrollVertical(float verticalDelta);
	}

}
