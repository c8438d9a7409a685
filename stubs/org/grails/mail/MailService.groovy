package org.grails.mail

import org.springframework.mail.javamail.JavaMailSenderImpl
import org.springframework.mail.javamail.MimeMessageHelper

/**
 * Stand-in for the Grails mail plug-in's service, with only what the controllers call: a Spring
 * JavaMailSenderImpl whose host, port, username and password they set, and sendMail, whose
 * closure names to, bcc, from, subject and body, and which sends the mail through that sender.
 */
class MailService {

    JavaMailSenderImpl mailSender = new JavaMailSenderImpl()

    void sendMail(Closure callable) {
        def message = [:]
        def builder = new Object() {
            def methodMissing(String name, args) { message[name] = args.size() == 1 ? args[0] : args }
        }
        callable.delegate = builder
        callable.resolveStrategy = Closure.DELEGATE_FIRST
        callable.call()
        def mime = mailSender.createMimeMessage()
        def helper = new MimeMessageHelper(mime)
        if (message.to) helper.setTo(addresses(message.to))
        if (message.bcc) helper.setBcc(addresses(message.bcc))
        if (message.from) helper.setFrom(message.from.toString())
        helper.setSubject(message.subject?.toString() ?: '')
        helper.setText(message.body?.toString() ?: '')
        mailSender.send(mime)
    }

    private static String[] addresses(value) {
        (value instanceof String || value instanceof GString) ? [value.toString()] as String[] : value.collect { it.toString() } as String[]
    }
}
