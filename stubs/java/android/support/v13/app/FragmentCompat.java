// Stand-in for support-v13's android.support.v13.app.FragmentCompat, written from this app's
// use (LoginFragment implements OnRequestPermissionsResultCallback; the support Fragment already
// has the method).
package android.support.v13.app;

public class FragmentCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
