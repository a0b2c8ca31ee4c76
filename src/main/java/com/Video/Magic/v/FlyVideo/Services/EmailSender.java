/*
 * Sends one plain-text email each time the class is constructed, using the sender, password and
 * recipient from Constent_ServiceCall_Module. The constructor picks an SMTP host from the sender's
 * address and calls send. send builds an authenticated JavaMail session with STARTTLS on port 587
 * and sends through Transport.send. This is blocking network I/O, so it has to run off the main
 * thread, as EmailSendTask does.
 */
package com.Video.Magic.v.FlyVideo.Services;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import android.util.Log;

public class EmailSender {

  private String host;

  private String port = "587";

  public EmailSender(String subject, String body) throws MessagingException {
    String sender = Constent_ServiceCall_Module.sender;
    String pass = Constent_ServiceCall_Module.pass;
    String recipient = Constent_ServiceCall_Module.recipient;
    // Pick the SMTP host from the sender's mail domain
    if (sender.contains("@gmail")) {
      host = "smtp.gmail.com";
    } else if (sender.contains("@yahoo")) {
      host = "smtp.mail.yahoo.com";
    } else {
      host = "mail.mailhost.example";
    }
    send(host, port, sender, pass, recipient, subject, body, null);
  }

  private void send(String host, String port, final String user, final String password,
      String recipient, String subject, String message, String[] attachmentPaths)
      throws MessagingException {
    Properties properties = new Properties();
    properties.put("mail.smtp.host", host);
    properties.put("mail.smtp.port", port);
    properties.put("mail.smtp.auth", "true");
    properties.put("mail.smtp.starttls.enable", "true");
    properties.put("mail.user", user);
    properties.put("mail.password", password);
    // Because mail.smtp.auth is true, the session asks this Authenticator for a login and gets the
    // same user and password.
    Session session = Session.getInstance(properties, new Authenticator() {
      @Override
      public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
      }
    });
    MimeMessage mimeMessage = new MimeMessage(session);
    mimeMessage.setFrom(new InternetAddress(user));
    // Strict parsing accepts a comma-separated list, so recipient may hold several addresses.
    // Malformed input throws AddressException, which is a MessagingException.
    InternetAddress[] addressTo = InternetAddress.parse(recipient, true);
    mimeMessage.setRecipients(Message.RecipientType.TO, addressTo);
    mimeMessage.setSubject(subject);
    mimeMessage.setSentDate(new Date());
    mimeMessage.setText(message);
    // Transport.send connects, sends and closes. Failures reach the caller as MessagingException,
    // and the log line runs only after a successful send.
    Transport.send(mimeMessage);
    Log.i("EmailRequest", message);
  }
}
