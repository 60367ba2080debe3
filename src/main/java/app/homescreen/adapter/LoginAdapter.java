/*
 * Shows a single row holding the login prompt text; tapping it opens the auth flow through
 * ActivityLauncher with the activity given to the constructor. HomeScreenAdapter attaches one to
 * the login container's nested list when the user is not logged in.
 */
package app.homescreen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.DimenUtils;
import app.common.util.ActivityLauncher;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class LoginAdapter extends RecyclerView.Adapter<LoginAdapter.LoginViewHolder> {

    private final FragmentActivity fragmentManager;

    public LoginAdapter(FragmentActivity fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBindViewHolder(LoginViewHolder holder, int position) {
        holder.loginText.setText(DimenUtils.getString(R.string.homescreen_login));
    }

    @Override
    public LoginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.home_screen_login_li, parent, false);
        return new LoginViewHolder(view, fragmentManager);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one row, because the list only presents the login prompt.
        return 1;
    }

    public static class LoginViewHolder extends RecyclerView.ViewHolder {

        TextView loginText;

        public LoginViewHolder(View itemView, FragmentActivity fragmentManager) {
            super(itemView);
            loginText = itemView.findViewById(R.id.homescreen_login);
            // The click handler is set once when the holder is created, because the row's target
            // does not depend on its position.
            itemView.setOnClickListener(v -> ActivityLauncher.openAuth(fragmentManager));
        }
    }
}
