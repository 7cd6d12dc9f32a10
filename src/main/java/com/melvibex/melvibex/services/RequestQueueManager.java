/*
 * Keeps one process-wide Volley RequestQueue behind a lazily created singleton.
 */
package com.melvibex.melvibex.services;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueManager {
    private RequestQueue requestQueue;
    private static RequestQueueManager instance;
    private Context context;

    private RequestQueueManager(Context context) {
        this.context = context;
        this.requestQueue = this.getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context from the
     * first call is kept, and contexts passed in later calls are ignored.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    /**
     * Creates the queue on first use. The constructor already calls this, so later calls return
     * the existing queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
