// Stand-in for the QQ sign-in service behind qqLogin: its login task does nothing.
package app.bridge;

public class QqLoginRunnables {

    public static final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
        }
    };
}
