/*
 * Stand-in for the support library's AppCompatActivity, which no registry serves: it hands on to
 * the served androidx.appcompat AppCompatActivity and adds nothing.
 */
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
