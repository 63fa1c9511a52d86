package ui.styleable;

import androidx.appcompat.app.AppCompatActivity;

// the app's activities' base
public abstract class BaseActivity extends AppCompatActivity {
}
