/*
 * Shows the name of each Users entry in the given list, one item_user row per entry. The list is
 * held by reference, so the caller adds players to it and notifies the adapter for rows to change.
 */
package com.veltenex.tambola.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltenex.tambola.R;
import com.veltenex.tambola.model.Users;

import java.util.ArrayList;

/**
 * The players who joined a game, one row a name.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<Users> usersArrayList;

    public UsersAdapter(Context context, ArrayList<Users> usersArrayList) {
        this.context = context;
        this.usersArrayList = usersArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the name is shown; the player's id plays no part in the row.
        holder.textViewUserName.setText(usersArrayList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // Read from the shared list at each call, so the count follows the caller's edits.
        return usersArrayList.size();
    }

    /**
     * Caches the TextView lookup once per inflated row, so binding does no view search.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewUserName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
        }
    }
}
