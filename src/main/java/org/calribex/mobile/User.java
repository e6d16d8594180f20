/*
 * Exposes the user's id and credentials as getters and setters backed by the DemoApplication
 * singleton, not by the class's own fields. Because of this, every User instance reads and writes
 * the same stored values. The server username and password accessors use the same storage as the
 * plain username and password, so setting one also changes the other.
 */
package org.calribex.mobile;

import com.google.android.exoplayer2.demo.DemoApplication;

public class User {

    private int id = 0;
    private String username;
    private String password;
    private String serverPassword;
    private String serverUsername;

    /**
     * Constructing a User overwrites the stored username and password straight away.
     */
    public User(String username, String password) {
        DemoApplication.getInstance().saveUsername(username);
        DemoApplication.getInstance().savePassword(password);
    }

    public int getId() {
        return DemoApplication.getInstance().getId();
    }

    public void setId(int id) {
        DemoApplication.getInstance().saveId(id);
    }

    public String getUsername() {
        return DemoApplication.getInstance().getUsername();
    }

    public void setUsername(String username) {
        DemoApplication.getInstance().saveUsername(username);
    }

    public String getPassword() {
        return DemoApplication.getInstance().getPassword();
    }

    public void setPassword(String password) {
        DemoApplication.getInstance().savePassword(password);
    }

    public void setServerUsername(String username) {
        DemoApplication.getInstance().saveUsername(username);
    }

    public String getServerUsername() {
        return DemoApplication.getInstance().getUsername();
    }

    public void setServerPassword(String password) {
        DemoApplication.getInstance().savePassword(password);
    }

    public String getServerPassword() {
        return DemoApplication.getInstance().getPassword();
    }
}
