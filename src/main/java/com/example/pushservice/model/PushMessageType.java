package com.example.pushservice.model;

import java.io.Serializable;

public class PushMessageType implements Serializable {

    public String type;

    public String message;

    /**
     * A fixed value, so older serialized messages still read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
}
