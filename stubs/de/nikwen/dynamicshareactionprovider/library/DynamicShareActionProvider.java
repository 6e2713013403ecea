// Stand-in for the dynamic share action provider library: a "Share" action whose click
// builds an ACTION_SEND intent of the set data type and hands it to the listener.
package de.nikwen.dynamicshareactionprovider.library;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.View;
import android.widget.Button;

public class DynamicShareActionProvider extends ActionProvider {

    public interface OnShareListener {
        void onShare(Intent intent);
    }

    private final Context context;
    private OnShareListener listener;
    private String type;

    public DynamicShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnShareListener(OnShareListener l) {
        listener = l;
    }

    public void setShareDataType(String type) {
        this.type = type;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateActionView() {
        Button button = new Button(context);
        button.setText("Share");
        button.setOnClickListener(view -> share());
        return button;
    }

    @Override
    public boolean onPerformDefaultAction() {
        share();
        return true;
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        if (listener != null) {
            listener.onShare(intent);
        }
    }
}
