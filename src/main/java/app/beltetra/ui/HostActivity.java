package app.beltetra.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: the drawing screen and the settings, about, licence, permission
 * and notice pages.
 */
public abstract class HostActivity extends AppCompatActivity {
}
