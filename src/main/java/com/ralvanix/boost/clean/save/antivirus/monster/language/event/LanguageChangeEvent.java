package com.ralvanix.boost.clean.save.antivirus.monster.language.event;

/**
 * Event of language change
 */
public class LanguageChangeEvent {
}
