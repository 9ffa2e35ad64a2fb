/*
 * Scripted Eliza-style responder for one chat room. The constructor parses every ElizaScript line
 * into weighted keywords with decomposition patterns and reassembly templates, plus synonyms, pre
 * and post substitutions, quit words and a closing reply. receiveMessage stores an incoming
 * message and, in offline mode, decrypts it and builds an answer. All output, including script
 * error text, goes through sendReply as a message from a fixed user. That message is stored and
 * the room's full message list is pushed to every registered fragment callback.
 */
package app.core;

import android.util.LongSparseArray;

import androidx.fragment.app.Fragment;

import app.log.Logger;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.SchulungStorage;
import de.norlania.f3.io.request.callback.Callback;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import net.dorraro.Services;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class ElizaBot {

    /**
     * Storage key for this room's messages and read marks.
     */
    private final String roomKey;
    /**
     * Sender of every message the bot writes.
     */
    private final Mitarbeiter elizaUser = new Mitarbeiter(
            "eliza",
            "123456",
            "",
            "",
            "Eliza",
            Mitarbeiter.Geschlecht.ANDERE,
            false
    );
    private final ItemList patterns;
    private final PatternList synonyms;
    private final TranslationTable preTransforms;
    private final TranslationTable postTransforms;
    private final WordList quitWords;
    /**
     * Replies from shuffle templates wait here. respond pops one when no keyword produced a reply.
     */
    private final StringStack memory;
    /**
     * Refilled by fillQueue for each sentence that matchKey checks.
     */
    private final ItemQueue keywordStack;
    private final List<FirebaseKey> firebaseKeys;
    private final LongSparseArray<FirebaseKey> keyMap;
    /**
     * Script lines, read in order until the first null entry.
     */
    private final ElizaScript rules;
    /**
     * Parser state: the key that the next decomp line belongs to. It is reset by each key line.
     */
    private RotatorList currentKey;
    /**
     * Parser state: the template list of the last decomp. A key line sets it to null, so a reasmb
     * line before any decomp reports an error.
     */
    private StringList pendingReply;
    /**
     * Returned when a quit word matches. It starts as "Ciao." and a final: line can override it.
     */
    private String finalReply;
    /**
     * Input kept for replyTo. A null argument reuses it, and it is cleared after each reply.
     */
    private String lastInput;
    /**
     * One callback per fragment; registering the same fragment again replaces its callback.
     */
    private final HashMap<Fragment, Callback<List<ChatNachricht>>> listeners;

    ElizaBot(String roomKey, List<FirebaseKey> firebaseKeys, LongSparseArray<FirebaseKey> keyMap) {
        this.roomKey = roomKey;

        this.patterns = new ItemList();
        this.synonyms = new PatternList();
        this.preTransforms = new TranslationTable();
        this.postTransforms = new TranslationTable();
        this.quitWords = new WordList();
        this.memory = new StringStack();
        this.keywordStack = new ItemQueue();
        this.rules = new ElizaScript();
        this.listeners = new HashMap<>();
        this.finalReply = "Ciao.";
        this.lastInput = "Hallo!";

        this.firebaseKeys = firebaseKeys;
        this.keyMap = keyMap;

        this.loadRules();
    }

    /**
     * Advances the rotator to its next template. A "goto KEY" template copies that key into
     * gotoTarget and returns null, so the caller continues with the goto key.
     */
    private String reassemble(Rotator rotator, String[] workBuffer, ListItem gotoTarget) {
        String[] parts = new String[3];
        rotator.advance();
        String template = rotator.current();
        if (WildcardMatcher.matchWildcard(template, "goto *", parts)) {
            gotoTarget.copyFrom(this.patterns.findByText(parts[0]));
            if (gotoTarget.getText() == null) {
                this.sendReply("Goto rule did not match key: " + parts[0]);
            }

            return null;
        } else {
            StringBuffer reply = new StringBuffer();

            // Each "(n)" placeholder is replaced by matched part n after post-transforms, so (2)
            // uses workBuffer[1]. A number below 1 or beyond the buffer returns null. A
            // non-numeric number sends an error message and falls back to part 1.
            while (WildcardMatcher.matchWildcard(template, "* (#)*", parts)) {
                int index = 0;
                String rest = parts[2];

                try {
                    index = Integer.parseInt(parts[1]) - 1;
                } catch (NumberFormatException e) {
                    this.sendReply("Number is wrong in reassembly rule " + parts[1]);
                }

                template = rest;
                if (index < 0) {
                    return null;
                }

                template = rest;
                if (index >= workBuffer.length) {
                    return null;
                }

                workBuffer[index] = this.postTransforms.translate(workBuffer[index]);
                reply.append(parts[0]);
                reply.append(" ");
                reply.append(workBuffer[index]);
            }

            reply.append(template);
            // A shuffle template's reply goes to memory instead of being returned, so it comes out
            // later as a fallback.
            if (rotator.isShuffle()) {
                this.memory.push(reply.toString());
                return null;
            } else {
                return reply.toString();
            }
        }
    }

    /**
     * Classifies one script line by its marker. The weighted "key: * #*" form is tested before
     * plain "key: *", and reasmb before decomp, so the more specific pattern wins. Unrecognized
     * lines turn into bot messages.
     */
    private void parseRule(String rule) {
        String[] parts = new String[4];
        if (WildcardMatcher.matchWildcard(rule, "*reasmb: *", parts)) {
            if (this.pendingReply == null) {
                this.sendReply("Error: no last reasemb");
                return;
            }

            this.pendingReply.add(parts[1]);
        } else if (WildcardMatcher.matchWildcard(rule, "*decomp: *", parts)) {
            if (this.currentKey == null) {
                this.sendReply("Error: no last decomp");
                return;
            }

            this.pendingReply = new StringList();
            String pattern = parts[1];
            // A pattern starting with "$ " is stored without that prefix and with the flag set to
            // true; any other pattern is stored as is with false.
            if (WildcardMatcher.matchWildcard(pattern, "$ *", parts)) {
                this.currentKey.add(parts[0], true, this.pendingReply);
            } else {
                this.currentKey.add(pattern, false, this.pendingReply);
            }
        } else if (WildcardMatcher.matchWildcard(rule, "*key: * #*", parts)) {
            this.currentKey = new RotatorList();
            this.pendingReply = null;
            int weight = 0;
            // No weight gives 0. A non-numeric weight sends an error message and also stays 0.
            if (!parts[2].isEmpty()) {
                try {
                    weight = Integer.parseInt(parts[2]);
                } catch (NumberFormatException e) {
                    this.sendReply("Number is wrong in key: " + parts[2]);
                }
            }

            this.patterns.addItem(parts[1], weight, this.currentKey);
        } else if (WildcardMatcher.matchWildcard(rule, "*key: *", parts)) {
            this.currentKey = new RotatorList();
            this.pendingReply = null;
            this.patterns.addItem(parts[1], 0, this.currentKey);
        } else if (WildcardMatcher.matchWildcard(rule, "*synon: * *", parts)) {
            // The first word after synon: and each space-separated word that follows go into one
            // synonym group.
            WordList variants = new WordList();
            variants.addElement(parts[1]);
            String remaining = parts[2];

            while (WildcardMatcher.matchWildcard(remaining, "* *", parts)) {
                variants.add(parts[0]);
                remaining = parts[1];
            }

            variants.add(remaining);
            this.synonyms.add(variants);
        } else if (WildcardMatcher.matchWildcard(rule, "*pre: * *", parts)) {
            this.preTransforms.add(parts[1], parts[2]);
        } else if (WildcardMatcher.matchWildcard(rule, "*post: * *", parts)) {
            this.postTransforms.add(parts[1], parts[2]);
        } else if (WildcardMatcher.matchWildcard(rule, "*m_initial: *", parts)) {
        } else if (WildcardMatcher.matchWildcard(rule, "*final: *", parts)) {
            this.finalReply = parts[1];
        } else if (WildcardMatcher.matchWildcard(rule, "*quit: *", parts)) {
            // Quit words are padded with spaces so they only match whole words in the space-padded
            // text from matchKey.
            this.quitWords.add(" " + parts[1] + " ");
        } else {
            this.sendReply("Unrecognized input: " + rule);
        }

    }

    /**
     * Tries the key's decompositions in order, capturing up to 10 matched parts. The first
     * non-null reassembly wins. If a goto target was set, it stops so the caller can follow that
     * target.
     */
    private String matchDecomp(ListItem key, String input, ListItem gotoTarget) {
        String[] matches = new String[10];

        for (int index = 0; index < key.getHandler().size(); ++index) {
            Rotator decomp = key.getHandler().elementAt(index);
            String pattern = decomp.getName();
            if (this.synonyms.matchPattern(input, pattern, matches)) {
                String reply;
                if ((reply = this.reassemble(decomp, matches, gotoTarget)) != null) {
                    return reply;
                }

                if (gotoTarget.getText() != null) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Normalizes the input, then tries each period-separated sentence in turn. If none gives a
     * reply, it falls back to memory, then the xnone key, then a fixed text.
     */
    private String respond(String inputLine) {
        // Uppercase, punctuation blanked, and ",?!" turned into periods: "hallo, du?" becomes
        // "HALLO. DU." before spaces are normalized.
        inputLine = WildcardMatcher.replaceChars(inputLine, "abcdefghijklmnopqrstuvwxyzäöü", "ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ");
        inputLine = WildcardMatcher.replaceChars(inputLine, "@#$%^&*()_-+=~`{[}]|:;<>\\\"", "                          ");
        inputLine = WildcardMatcher.replaceChars(inputLine, ",?!", "...");
        inputLine = WildcardMatcher.formatSpaces(inputLine);
        String[] segment = new String[2];
        String reply = null;
        Logger.getLogger().trace(14, "processInput", inputLine);

        while(WildcardMatcher.matchWildcard(inputLine, "*.*", segment)) {
            reply = matchKey(segment[0]);
            if (reply != null) {
                return reply;
            }

            inputLine = segment[1].trim();
        }

        if (inputLine.length() != 0) {
            reply = matchKey(inputLine);
            if (reply != null) {
                return reply;
            }
        }

        reply = this.memory.pop();
        if (reply != null) {
            return reply;
        } else {
            ListItem fallback;
            // Here inputLine is whatever text remains after the sentence loop.
            if ((fallback = this.patterns.findByText("xnone")) != null) {
                reply = this.matchDecomp(fallback, inputLine, null);
                if (reply != null) {
                    return reply;
                }
            }

            return "Ich bin sprachlos.";
        }
    }

    /**
     * Feeds script lines to parseRule until the first null line. The return value is always 0.
     */
    private int loadRules() {
        int index = 0;

        while(true) {
            String rule = this.rules.lines[index];
            if (rule == null) {
                return 0;
            }

            ++index;
            this.parseRule(rule);
        }
    }

    /**
     * A null input reuses the previous lastInput, which is initially "Hallo!". lastInput is then
     * cleared, so a second null in a row answers to empty text.
     */
    private void replyTo(String inputLine) {
        Logger.getLogger().trace(14, "runEngine", inputLine);
        if (inputLine != null) {
            this.lastInput = inputLine;
        }

        String reply = this.respond(this.lastInput);
        this.lastInput = "";
        this.sendReply(reply);
    }

    private String matchKey(String text) {
        // Pre-transforms run first. The text is then padded with spaces so space-padded quit words
        // and keywords match at the edges.
        text = WildcardMatcher.padWithSpaces(this.preTransforms.translate(text));
        if (this.quitWords.containsWord(text)) {
            return this.finalReply;
        } else {
            this.patterns.fillQueue(this.keywordStack, text);

            // Keywords are tried in queue order. For each one its own decompositions come first,
            // then any goto chain it starts.
            for(int index = 0; index < this.keywordStack.getSize(); ++index) {
                ListItem item = new ListItem();
                String result = this.matchDecomp(this.keywordStack.getItem(index), text, item);
                if (result != null) {
                    return result;
                }

                // Follows goto chains; each step collects its next target in a fresh item.
                while(item.getText() != null) {
                    ListItem next = new ListItem();
                    String reply = this.matchDecomp(item, text, next);
                    if (reply != null) {
                        return reply;
                    }

                    item = next;
                }
            }

            return null;
        }
    }

    /**
     * Stores the message first, then sends each listener the room's full reloaded message list.
     */
    private void storeMessage(ChatNachricht message) {
        SchulungStorage.insertMessage(this.roomKey, message);

        Collection<Callback<List<ChatNachricht>>> messageListeners = this.listeners.values();
        for (Callback<List<ChatNachricht>> listener : messageListeners) {
            listener.onSuccess(SchulungStorage.loadMessages(this.roomKey));
        }
    }

    private void sendReply(String text) {
        Logger.getLogger().trace(14, "elizaSpeaks", text);
        // Bot messages are stamped with the network-status time and built with the shared key
        // list.
        long timeStamp = Services.getNetworkStatus().getTimestamp();
        ChatNachricht reply = ChatNachricht.withNonFirebaseKey(
                this.elizaUser,
                text,
                "Massachusetts",
                timeStamp,
                this.firebaseKeys
        );
        this.storeMessage(reply);
    }

    /**
     * Delivers the current list right away, so a new screen does not wait for the next message.
     */
    void addListener(Fragment fragment, Callback<List<ChatNachricht>> callback) {
        this.listeners.put(fragment, callback);
        callback.onSuccess(SchulungStorage.loadMessages(this.roomKey));
    }

    void removeListener(Fragment fragment) {
        this.listeners.remove(fragment);
    }

    /**
     * Only offline mode produces a bot reply. In that case listeners are notified twice, once for
     * the incoming message and once for the answer.
     */
    void receiveMessage(ChatNachricht message) {
        this.storeMessage(message);
        if (NorlaniaApp.isOfflineMode()) {
            String text = message.textDecrypted(this.keyMap);
            this.replyTo(text);
        }
    }

    /**
     * Marks this bot's room as read, passing both this.roomKey and the given key with the time.
     */
    public void saveReply(String roomKey, long erstellt) {
        SchulungStorage.markRoomRead(this.roomKey, roomKey, erstellt);
    }
}
