/*
 * Keeps the users of an XML file in a table keyed by username, each value an AuthUser built from a
 * user element's username, password and groupname children. load rebuilds the table from the file,
 * and auth checks a password against the table. update rewrites the password text in the file
 * itself without touching the table, so a caller must call load again to see the change.
 */
package jp.co.mineren.servlet.auth;

import java.io.File;
import java.util.Hashtable;

import jp.co.mineren.util.XMLFile;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HashAuth extends Hashtable {

	/**
	 * A relative path, resolved by java.io.File against the working directory, unless a
	 * constructor or setFilename replaces it.
	 */
	private String filename = "passwd";

	/*-----------------------<コンストラクタ>-----------------------*/
	public HashAuth() {
	}

	public HashAuth(String filename) {
		this.filename = filename;
	}

	/*-----------------------<Update>-----------------------*/
	public boolean update(String username, String password) {
		try {
			Document props = XMLFile.read(new File(filename));
			Node user, elmt, pass;
			NodeList _users = props.getElementsByTagName("user");
			boolean u = false;

			// Every user element whose username matches gets the new password, so duplicate
			// entries all change. With no match, the document is still written back and true is
			// returned.
			for (int i = 0; i < _users.getLength(); ++i) {
				user = _users.item(i);
				u = false;
				pass = null;
				for (elmt = user.getFirstChild(); elmt != null; elmt = elmt
						.getNextSibling()) {
					if (elmt.getNodeName().equals("username")) {
						if (elmt.getFirstChild().getNodeValue().equals(
								username)) {
							u = true;
						}
					} else if (elmt.getNodeName().equals("password")) {
						pass = elmt;
					}
				}
				// password は username の前にあってもよい
				if (u && pass != null) {
					pass.getFirstChild().setNodeValue(password);
				}
			}
			XMLFile.create(props, filename, "Shift_JIS", "\r\n", true);
			System.err.println(username + filename);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/*-----------------------<プロパティファイル読み込み>-----------------------*/
	public synchronized void load() {
		try {
			Document props = XMLFile.read(new File(filename));
			clear(); // ファイルから消えたユーザを残さない
			Node user, elmt;
			NodeList _users = props.getElementsByTagName("user");
			AuthUser authuser;
			for (int i = 0; i < _users.getLength(); ++i) {
				user = _users.item(i);
				authuser = new AuthUser();
				for (elmt = user.getFirstChild(); elmt != null; elmt = elmt
						.getNextSibling()) {
					if (elmt.getNodeName().equals("username")) {
						authuser.setUsername(elmt.getFirstChild()
								.getNodeValue());
					} else if (elmt.getNodeName().equals("password")) {
						authuser.setPassword(elmt.getFirstChild()
								.getNodeValue());
					} else if (elmt.getNodeName().equals("groupname")) {
						authuser.setGroupname(elmt.getFirstChild()
								.getNodeValue());
					}
				}
				try {
					// Hashtable rejects a null key, so a user element without a username is
					// skipped. A later element with the same username replaces an earlier one.
					put(authuser.getUsername(), authuser);
				} catch (NullPointerException ne) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*-----------------------<パスワードチェック>-----------------------*/
	public AuthUser auth(String username, String password) {
		// Hashtable.get throws on a null username here, outside the try, so callers must pass a
		// non-null name.
		AuthUser authuser = (AuthUser) get(username);
		try {
			if (!authuser.getPassword().equals(password)) {
				return null;
			} else {
				return authuser;
			}
		} catch (NullPointerException ne) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/*-----------------------<get/set>-----------------------*/
	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return this.filename;
	}

	public static void main(String[] args) {
		HashAuth auth = new HashAuth(args[0]);
		auth.load();
	}
}
