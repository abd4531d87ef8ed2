/*
 * Turns a flag argument of any nesting into five booleans: the constructor walks a top-level list,
 * addFlags recurses into sublists and splits strings on whitespace after blanking parentheses, and
 * addFlag matches each name against the five system flags. Flags only ever turn on, so repeated
 * names are harmless and their order doesn't matter.
 */
package valdator.roiprotocols.imap.server.beans;

import java.util.List;

/**
 * The system flags named in a STORE or APPEND flag list. Accepts a parsed list of flag names or a
 * single flag as String; names compare case-insensitively, unknown flags are ignored.
 */
public class ImapMessageFlagsBean {
    private boolean answered = false;
    private boolean flagged = false;
    private boolean deleted = false;
    private boolean seen = false;
    private boolean draft = false;

    public ImapMessageFlagsBean(Object flags) {
        // The constructor's list loop repeats what addFlags does itself; a null argument, or any
        // object that is neither a List nor a String, falls through to addFlags and sets nothing.
        if (flags instanceof List) {
            List list = (List) flags;
            int len = list.size();
            for (int i = 0; i < len; i++) {
                addFlags(list.get(i));
            }
        } else {
            addFlags(flags);
        }
    }

    private void addFlags(Object flags) {
        if (flags instanceof List) {
            List list = (List) flags;
            int len = list.size();
            for (int i = 0; i < len; i++) {
                addFlags(list.get(i));
            }
        } else if (flags instanceof String) {
            // a String may hold several flags, e.g. "\Seen \Deleted" or "(\Seen)"
            String[] names = ((String) flags).replace('(', ' ').replace(')', ' ').trim().split("\\s+");
            // Example: (\Seen \Deleted) becomes " \Seen \Deleted ", is trimmed and split into
            // \Seen and \Deleted. An empty or blank string gives one empty name, which matches
            // nothing.
            for (int i = 0; i < names.length; i++) {
                addFlag(names[i]);
            }
        }
    }

    /**
     * Names must include the leading backslash; Seen without it, keywords and \Recent are all
     * dropped silently.
     */
    private void addFlag(String flag) {
        if (flag.equalsIgnoreCase("\\Answered")) {
            answered = true;
        } else if (flag.equalsIgnoreCase("\\Flagged")) {
            flagged = true;
        } else if (flag.equalsIgnoreCase("\\Deleted")) {
            deleted = true;
        } else if (flag.equalsIgnoreCase("\\Seen")) {
            seen = true;
        } else if (flag.equalsIgnoreCase("\\Draft")) {
            draft = true;
        }
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isDraft() {
        return draft;
    }
}
