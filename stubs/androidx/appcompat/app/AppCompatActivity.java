// Stand-in for AndroidX AppCompatActivity: the framework Activity with AndroidX fragment support (FragmentActivity); no action-bar compat layer.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
