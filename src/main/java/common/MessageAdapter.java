/*
 * Fills a RecyclerView from its own private list of Message objects. setMessages replaces the
 * whole list and asks for a full redraw. onCreateViewHolder inflates a row and wraps it in a
 * MessageHolder, which looks up its two text views once. onBindViewHolder then copies the text and
 * time of the message at a position into those views. The row count always follows the list's
 * size.
 */
package common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolio.fart_sound_board.R;

import java.util.ArrayList;
import java.util.List;

/** Shows the chat's messages, one row each with the text and its time. */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
    private final List<Message> messages = new ArrayList<>();

    /**
     * The caller's items are copied into this adapter's own list, so later changes to the caller's
     * list don't reach the rows until setMessages is called again.
     */
    public void setMessages(List<Message> newMessages) {
        messages.clear();
        messages.addAll(newMessages);
        notifyDataSetChanged();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        Message message = messages.get(position);
        holder.text.setText(message.getText());
        holder.time.setText(message.getTime());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView time;

        MessageHolder(View row) {
            super(row);
            text = row.findViewById(R.id.txtMessage);
            time = row.findViewById(R.id.txtTime);
        }
    }
}
