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
 * A player's ticket of 27 cells: blanks (num 0) show no number, marked cells are coloured, and a
 * tap hands the cell's position to the listener.
 */
public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<Ticket> list;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void OnClick(int position);
    }

    public TicketAdapter(Context context, ArrayList<Ticket> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Ticket ticket = list.get(position);
        int background = ticket.getNum() == 0 ? R.color.cell_blank : ticket.isCheck() ? R.color.cell_called : R.color.cell_uncalled;
        holder.textViewNum.setText(ticket.getNum() == 0 ? "" : String.valueOf(ticket.getNum()));
        holder.textViewNum.setBackgroundColor(ContextCompat.getColor(context, background));
        holder.textViewNum.setTextColor(ContextCompat.getColor(context, ticket.isCheck() ? R.color.cell_text_called : R.color.cell_text));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.OnClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewNum;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewNum = itemView.findViewById(R.id.textViewNum);
        }
    }
}
