/*
 * Keeps a local list of messages in the internal storage file "messages", newest first and capped
 * at twenty; no network call is made.
 */
package sa.evlevio.thobiapp.services;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Message;
import sa.evlevio.thobiapp.beans.MessageCollection;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;

public class MessageService extends EvlevioService {

    private static MessageService instance = null;

    private MessageService() {
    }

    public static MessageService getInstance() {
        if (instance == null)
            instance = new MessageService();

        return instance;
    }

    /**
     * Reads the stored list, drops its last (oldest) entry once it holds twenty or more, inserts
     * the new message at index 0 and writes the list back. Example: 20 stored gives 19 after the
     * removal and 20 after the insert. Only one entry is removed per call.
     */
    public void createMessage(Message message) {

        List<Message> messages = getMessages();

        if (messages == null)
            messages = new ArrayList<>();
        else {
            if (messages.size() > 19) {
                messages.remove(messages.size() - 1);
            }
        }

        messages.add(0, message);

        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), serializer.serialize(messages), "messages");
        Log.d("MessageService", "MessagesFS " + InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "messages"));
    }

    public List<Message> getMessages() {

        String messagesJsonString = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "messages");

        // A missing or empty file gives null rather than an empty list; createMessage then starts
        // a new list.
        if (messagesJsonString == null || messagesJsonString.equals("")) {
            Log.d("MessageService", "Message json is null");
            return null;
        }

        List<Message> messages = (List<Message>) deserializer.deserialize(messagesJsonString, MessageCollection.class);

        return messages;
    }
}
