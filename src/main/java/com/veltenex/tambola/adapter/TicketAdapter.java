package com.veltenex.tambola.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.veltenex.tambola.R;
import com.veltenex.tambola.model.Ticket;

import java.util.ArrayList;

/**
 * A player's ticket of 27 cells, drawn as the board's cells are: blanks (num 0) show no number,
 * and a tap hands the cell's position to the listener.
 */
public class TicketAdapter extends MainAdapter {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public TicketAdapter(Context context, ArrayList<Ticket> list) {
        super(context, list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (mainList.get(position).getNum() == 0) {
            holder.textViewNum.setText("");
            holder.textViewNum.setBackgroundColor(ContextCompat.getColor(context, R.color.cell_blank));
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }
}
