/*
 * Serializable holder for a username and password, with setters that store values unchecked.
 */
package app.model;

import java.io.Serializable;

public final class Credentials implements Serializable {
    public String username;
    public String password;

    public final void setUsername(String username) {
        this.username = username;
    }

    public final void setPassword(String password) {
        this.password = password;
    }
}
