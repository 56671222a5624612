// Stand-in for the QuickBlox Android SDK's QBUser, written from this app's calls (IMService).
package com.quickblox.users.model;

/**
 * A chat user: the login and password sent by QBChatService.login.
 */
public class QBUser {
    private Integer id;
    private String login;
    private String password;
    private String email;

    public QBUser() {
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
