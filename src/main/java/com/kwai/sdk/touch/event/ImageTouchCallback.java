/*
 * Ends an image pop-up's event on any router answer: handleResponse ignores the answer text and
 * always calls close on the event's callback.
 */
package com.kwai.sdk.touch.event;

import com.kwai.sdk.combus.view.router.KwaiRouter;

/**
 * Router answer of the image pop-up view: whatever the view answers (closed or its jump taken),
 * the pop-up is over and its event closes.
 */
public class ImageTouchCallback implements KwaiRouter.RouterResponse {
    private final ImageTouchEvent event;

    public ImageTouchCallback(ImageTouchEvent event) {
        this.event = event;
    }

    @Override
    public void handleResponse(String response) {
        event.callback.close();
    }
}
