package app.databinding;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.goldfieldtech.retailbarcode.R;

// the binding data binding generates for fragment_settings.xml
public class FragmentSettingsBinding extends ViewDataBinding {

    public final SwitchCompat autoConnectSwitch;

    protected FragmentSettingsBinding(View root, SwitchCompat autoConnectSwitch) {
        super(root);
        this.autoConnectSwitch = autoConnectSwitch;
    }

    public static FragmentSettingsBinding bind(View view) {
        // Looks the switch up by id under the given root. If the layout has no such view, the
        // field is null, so callers must pass the inflated settings layout.
        return new FragmentSettingsBinding(view, view.findViewById(R.id.sw_auto_connect_bluetooth));
    }
}
