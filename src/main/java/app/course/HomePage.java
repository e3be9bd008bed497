/*
 * Holds only a nested listener; a tab page calls onCount with its latest total.
 */
package app.course;

/**
 * The listeners through which the tab pages report their counts to the main screen.
 */
public interface HomePage {

    /** The number of a student's open homework and answer cards, for the homework tab's badge. */
    interface AnswerCountListener {
        void onCount(int count);
    }
}
