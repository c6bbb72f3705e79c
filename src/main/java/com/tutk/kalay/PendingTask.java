package com.tutk.kalay;

import java.util.TimerTask;

/**
 * A timed task that a dialog can cancel before it runs (see QuestionDialog.pendingTask).
 */
abstract class PendingTask extends TimerTask {
}
