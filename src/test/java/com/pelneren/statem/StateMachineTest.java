/*
 * Drives a two-state door machine on the main looper. It checks the exact order of enter, exit and
 * message calls, with a common state that handles each message before the current state does.
 */
package com.pelneren.statem;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {
	final List<String> log = new ArrayList<>();

	/**
	 * Writes each enter, exit and message into log as text, which the test compares with the
	 * expected order.
	 */
	class Logged extends State {
		Logged(String name) {
			super(name);
		}

		@Override
		public void enter() {
			log.add("enter " + getName());
		}

		@Override
		public void exit() {
			log.add("exit " + getName());
		}

		@Override
		public void processMessage(Message msg) {
			log.add(getName() + " " + msg.what);
		}
	}

	class Door extends StateMachine {
		/**
		 * Message 1 moves the door from closed to open; any other message is only logged.
		 */
		final State closed = new Logged("closed") {
			@Override
			public void processMessage(Message msg) {
				super.processMessage(msg);
				if (msg.what == 1) {
					transitionTo(open);
				}
			}
		};
		final State open = new Logged("open");

		Door() {
			super("door");
			// The handler runs on the main looper, so sent messages are handled only when the test
			// idles that looper.
			createHandler(Looper.getMainLooper());
			// The log shows the common state entered after the initial state and exited last.
			setCommonState(new Logged("common"));
			setInitialState(closed);
		}
	}

	@Test
	public void movesBetweenStatesOnItsEvents() {
		Door door = new Door();
		door.start();
		door.sendMessage(1);
		door.sendMessage(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Exiting leaves open first, then common.
		door.exit();
		assertEquals(List.of("enter closed", "enter common", "common 1", "closed 1", "exit closed", "enter open",
				"common 2", "open 2", "exit open", "exit common"), log);
	}
}
