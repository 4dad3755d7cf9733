/*
 * Binds a list of Ticket cells to item_cell views, one position per cell. Each bind writes the
 * number and picks both colours from the cell's check flag, so a changed flag shows only once that
 * position is rebound. The list is kept by reference, not copied, so callers change it in place
 * and notify the adapter. TicketAdapter extends this class and reads context and mainList
 * directly, which is why those fields are package-visible.
 */
package com.veltenex.tambola.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veltenex.tambola.R;
import com.veltenex.tambola.model.Ticket;

import java.util.ArrayList;

/**
 * The board of 90 numbers; a called number is coloured apart from the ones still to come.
 */
public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {
    final Context context;
    final ArrayList<Ticket> mainList;

    public MainAdapter(Context context, ArrayList<Ticket> mainList) {
        this.context = context;
        this.mainList = mainList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Ticket ticket = mainList.get(position);
        holder.textViewNum.setText(String.valueOf(ticket.getNum()));
        // Both colours are set on every bind because views are recycled; setting them only for
        // checked cells would leave a reused view coloured from its previous cell.
        holder.textViewNum.setBackgroundColor(ContextCompat.getColor(context, ticket.isCheck() ? R.color.cell_called : R.color.cell_uncalled));
        holder.textViewNum.setTextColor(ContextCompat.getColor(context, ticket.isCheck() ? R.color.cell_text_called : R.color.cell_text));
    }

    @Override
    public int getItemCount() {
        return mainList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewNum;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewNum = itemView.findViewById(R.id.textViewNum);
        }
    }
}
