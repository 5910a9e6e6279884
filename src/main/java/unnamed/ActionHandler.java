package unnamed;

import app.ScreenRequest;

public interface ActionHandler
{
    /**
     * Handles the action associated with this request.
     */
    void handleAction(ScreenRequest request);

    /**
     * Implementations may handle the action here and then return null.
     */
    String describeAction(ScreenRequest request);
}
