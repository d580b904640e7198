// Stand-in for the app's own server (which can't be had): the sharing of an account's cameras with
// other accounts by e-mail (domainShare).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.StandInServer.envelope;
import static server.StandInServer.status;
import static server.StandInServer.xml;

/**
 * domainShare: action=create (email), list (type sharedWithMe, sharedWithOthers, usersInMyDomain;
 * records as SessionRecord reads them: startTime the share id, endTime what delete takes as uid,
 * body the other account's email, kind 0 domain user, 1 invitation, 2 pending, 3 accepted), update
 * (shareid, response join, dismiss, cancel or notifyAgain) and delete (uid). An accepted share shows
 * the owner's cameras in the invited account's streamlist.
 */
final class ShareArea implements StandInServer.Area {

    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    @Override
    public String answer(String name, Map<String, String> form, Store.Account account, Store store) {
        if (!name.equals("domainShare")) {
            return null;
        }
        switch (form.getOrDefault("action", "")) {
            case "create": {
                String email = form.getOrDefault("email", "").trim();
                if (!email.matches(EMAIL) || email.equalsIgnoreCase(account.email)) {
                    return status("-3", "invalid email");
                }
                store.share(account, email);
                return status("success");
            }
            case "list":
                return list(form.getOrDefault("type", ""), account, store);
            case "update":
                return update(form, account, store);
            case "delete":
                for (Store.Share share : store.shares()) {
                    String uid = form.getOrDefault("uid", "");
                    if ((share.owner == account && uid.equals(String.valueOf(share.id)))
                            || (share.email.equalsIgnoreCase(account.email) && uid.equals(String.valueOf(share.owner.id)))) {
                        store.removeShare(share);
                        return status("success");
                    }
                }
                return status("-3", "no such share");
            default:
                return null;
        }
    }

    private static String list(String type, Store.Account account, Store store) {
        StringBuilder out = new StringBuilder();
        if (type.equals("sharedWithMe")) {
            for (Store.Share share : store.sharedWith(account)) {
                boolean accepted = "ACCEPTED".equals(share.status);
                out.append(record(share.id, share.owner.id, share.owner.email, accepted ? 3 : 1, accepted));
            }
        } else if (type.equals("sharedWithOthers") || type.equals("usersInMyDomain")) {
            boolean users = type.equals("usersInMyDomain");
            if (users) {
                out.append(record(account.id, account.id, account.email, 0, true));
            }
            for (Store.Share share : store.shares()) {
                if (share.owner == account && "ACCEPTED".equals(share.status) == users && !"DISMISSED".equals(share.status)) {
                    out.append(record(share.id, share.id, share.email, users ? 0 : 2, users));
                }
            }
        } else {
            return null;
        }
        return envelope(out.toString());
    }

    /** join and dismiss answer an invitation to this account; cancel and notifyAgain are the owner's. */
    private static String update(Map<String, String> form, Store.Account account, Store store) {
        String response = form.getOrDefault("response", "");
        for (Store.Share share : store.shares()) {
            if (!String.valueOf(share.id).equals(form.get("shareid"))) {
                continue;
            }
            boolean invited = share.email.equalsIgnoreCase(account.email);
            synchronized (store) {
                if (invited && response.equals("join")) {
                    share.status = "ACCEPTED";
                } else if (invited && response.equals("dismiss")) {
                    share.status = "DISMISSED";
                } else if (share.owner == account && response.equals("cancel")) {
                    store.removeShare(share);
                } else if (!(share.owner == account && response.equals("notifyAgain"))) {
                    return status("-3", "not allowed");
                }
            }
            return status("success");
        }
        return status("-3", "no such share");
    }

    private static String record(long startTime, long endTime, String email, int kind, boolean enabled) {
        return "<share><startTime>" + startTime + "</startTime><endTime>" + endTime + "</endTime><body>"
                + xml(email) + "</body><kind>" + kind + "</kind><enabled>" + enabled + "</enabled></share>";
    }

    /** The cameras an account sees: its own, then those of the accounts whose share it joined. */
    static List<Map<String, String>> cameras(Store.Account account, Store store) {
        synchronized (store) {
            List<Map<String, String>> cameras = new ArrayList<>(account.cameras);
            for (Store.Share share : store.sharedWith(account)) {
                if ("ACCEPTED".equals(share.status)) {
                    cameras.addAll(share.owner.cameras);
                }
            }
            return cameras;
        }
    }
}
