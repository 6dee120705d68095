package oracle.sysman.cmSDK;

/**
 * Implemented by the caller: hears the progress of a translation or an execution.
 */
public interface CMStatusCallback
{
    /**
     * A piece of output or progress text, under the id of the run (an execution's history id).
     */
    void updateStatusText(int historyId, String text);

    /**
     * The run's new state.
     */
    void updateCurrentStatus(int historyId, short status);
}
