/*
 * Shows a dialog of language checkboxes, keeps one chosen language as a display name plus a code,
 * and on confirmation reports that pair to a listener and then switches the app's locale and
 * relaunches MainActivity. onCreateDialog inflates the layout, wires every checkbox and both
 * buttons through setListener, seeds the name and code from the fragment arguments, and checks the
 * matching box through setSelectedLanguage. Each checkbox tap goes to onClick, which unchecks
 * every box with clearSelection and then checks the tapped one while updating both fields, so the
 * name and code always change together. The Change button calls onLanguageChooseListener first and
 * changeLocale second, so the listener must be assigned before that button can be tapped.
 */
package com.belverio.downloader.dialogs

import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.belverio.downloader.MainActivity
import com.belverio.downloader.R
import java.util.Locale

/**
 * LanguageChooserDialog is a DialogFragment that presents a list of available language
 * options to the user. Allows the user to select a language from the list, updating
 * the app's language locale settings accordingly.
 */
class LanguageChooserDialog : DialogFragment(), View.OnClickListener {

    // Variables to hold the selected language and language code

    private lateinit var languageChooserView: View // View for the dialog layout

    /**
     * Code paired with selectedLanguage and passed as the only argument to the Locale built in
     * changeLocale; "en" holds only until onCreateDialog reads the arguments.
     */
    private var languageCode: String = "en"

    /**
     * Display name of the chosen language; setSelectedLanguage compares it case-insensitively
     * against string resources, so a value that matches no resource leaves every checkbox
     * unchecked.
     */
    private var selectedLanguage: String = "English"// Keeps track of the currently selected language name

    /**
     * lateinit with no default, so the caller must assign it after constructing the dialog and
     * before the Change button is tapped, or reading it there throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onLanguageChooseListener: OnLanguageChooseListener // Listener for language selection events

    /**
     * Creates and configures the dialog's UI.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment has no host activity; the activity is used both as the inflation
        // context and for the AlertDialog theme.
        val activity = activity!!
        // Inflated with a null parent because the AlertDialog supplies the container when setView
        // is applied, so the root's layout parameters from the XML are not used here.
        languageChooserView = LayoutInflater.from(activity).inflate(R.layout.dialog_language_chooser,null)

        // Only a custom view is set, with no title or built-in buttons, so every action goes
        // through the views in languageChooserView.
        val builder = AlertDialog.Builder(activity)
            .setView(languageChooserView)

        // Must follow the inflation above because it looks up views in languageChooserView; it can
        // run before the arguments are read because the click handlers read the fields only when a
        // click happens.
        setListener() // Set up click listeners for languages and buttons

        // Get the selected language from arguments or use "English" as default
        selectedLanguage = arguments?.getString("selected_language") ?: "English"
        // Each key falls back on its own, so a caller that passes only "selected_language" keeps
        // code "en" with whatever name it gave; the name is then used to pre-check the matching
        // box.
        languageCode = arguments?.getString("selected_language_code") ?: "en"

        // Display the current selected language
        setSelectedLanguage(selectedLanguage)

        // create() builds the window, which the next line reads; window would not be there before
        // the dialog is created.
        val dialog = builder.create()
        // The transparent drawable replaces the dialog window's default background so only the
        // inflated layout's own drawing shows; onActivityCreated applies the same setting again.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Make dialog background transparent
        // DialogFragment shows and dismisses this returned Dialog, so the fragment controls its
        // lifecycle.
        return dialog
    }

    /**
     * Handles click events for language options.
     */
    override fun onClick(v: View?) {
        // A CheckBox toggles itself before this listener runs; clearing every box and re-checking
        // only the tapped one makes the group act as a single choice. For example, tapping an
        // already checked English box first unchecks it, then clearSelection runs, then the branch
        // below sets it back to true.
        clearSelection() // Clear all previous selections
        // Each branch looks up its view again and compares it with v; findViewById returns the
        // same instance each time, so the tapped box matches its own branch. setListener registers
        // this listener only on the checkboxes, so v is always one of them.
        when(v) {
            // Set English as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxEnglish) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxEnglish).isChecked = true
                // The context lookup gives the name as the current resources spell it, which
                // setSelectedLanguage will later match; the literal is used only when the fragment
                // has no context.
                selectedLanguage = context?.getString(R.string.english) ?: "English"
                // The code goes unchanged into Locale(languageCode) in changeLocale, so it
                // controls which resources load after the restart.
                languageCode = "en"
            }
            // Set Hindi as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxHindi) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxHindi).isChecked = true
                selectedLanguage = context?.getString(R.string.hindi) ?: "हिंदी"
                languageCode = "hi"
            }
            // Set French as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxFrench) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxFrench).isChecked = true
                selectedLanguage = context?.getString(R.string.french) ?: "Française"
                languageCode = "fr"
            }
            // Set Russian as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxRussian) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxRussian).isChecked = true
                selectedLanguage = context?.getString(R.string.russian) ?: "русский"
                languageCode = "ru"
            }
            // Set Japanese as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxJapanese) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxJapanese).isChecked = true
                selectedLanguage = context?.getString(R.string.japanese) ?: "日本語"
                languageCode = "ja"
            }
            // Set Korean as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxKorean) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxKorean).isChecked = true
                selectedLanguage = context?.getString(R.string.korean) ?: "한국어"
                languageCode = "ko"
            }
            // Set Swedish as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxSwedish) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxSwedish).isChecked = true
                selectedLanguage = context?.getString(R.string.swedish) ?: "svenska"
                languageCode = "sv"
            }
            // Set Thai as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxThai) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxThai).isChecked = true
                selectedLanguage = context?.getString(R.string.thai) ?: "ไทย"
                languageCode = "th"
            }
            // Set German as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxGerman) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxGerman).isChecked = true
                selectedLanguage = context?.getString(R.string.german) ?: "Deutsche"
                languageCode = "de"
            }
            // Set Greek as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxGreek) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxGreek).isChecked = true
                selectedLanguage = context?.getString(R.string.greek) ?: "Ελληνικά"
                languageCode = "el"
            }
            // Set Spanish as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxSpanish) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxSpanish).isChecked = true
                selectedLanguage = context?.getString(R.string.spanish) ?: "Español"
                languageCode = "es"
            }
            // Set Hungarian as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxHungary) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxHungary).isChecked = true
                selectedLanguage = context?.getString(R.string.hungary) ?: "Magyarország"
                languageCode = "hu"
            }
            // Set Italian as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxItalian) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxItalian).isChecked = true
                selectedLanguage = context?.getString(R.string.italian) ?: "taliano"
                languageCode = "it"
            }
            // Set Polish as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxPolish) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxPolish).isChecked = true
                selectedLanguage = context?.getString(R.string.polish) ?: "Polskie"
                languageCode = "pl"
            }
            // Set Portuguese as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxPortuguese) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxPortuguese).isChecked = true
                selectedLanguage = context?.getString(R.string.portuguese) ?: "Português"
                languageCode = "pt"
            }
            // Set Turkish as the selected language
            languageChooserView.findViewById<CheckBox>(R.id.checkboxTurkish) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxTurkish).isChecked = true
                selectedLanguage = context?.getString(R.string.turkish) ?: "Türkçe"
                languageCode = "tr"
            }

            // Same steps as the branches above: check the box, take the name from resources with a
            // literal fallback, and set the code used by changeLocale.
            languageChooserView.findViewById<CheckBox>(R.id.checkboxIndonesia) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxIndonesia).isChecked = true
                selectedLanguage = context?.getString(R.string.indonesia) ?: "Indonesia"
                languageCode = "in"
            }

            languageChooserView.findViewById<CheckBox>(R.id.checkboxMalay) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxMalay).isChecked = true
                selectedLanguage = context?.getString(R.string.malay) ?: "Melayu"
                languageCode = "ms"
            }

            languageChooserView.findViewById<CheckBox>(R.id.checkboxSlovenian) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxSlovenian).isChecked = true
                selectedLanguage = context?.getString(R.string.slovenian) ?: "Slovenščina"
                languageCode = "sl"
            }

            languageChooserView.findViewById<CheckBox>(R.id.checkboxDanish) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxDanish).isChecked = true
                selectedLanguage = context?.getString(R.string.danish) ?: "dansk"
                languageCode = "da"
            }
            // The name and the code are both set in this one branch, which keeps the pair
            // consistent for the listener call and for changeLocale.
            languageChooserView.findViewById<CheckBox>(R.id.checkboxSerbian) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxSerbian).isChecked = true
                selectedLanguage = context?.getString(R.string.serbian) ?: "Српски"
                languageCode = "sr"
            }
            languageChooserView.findViewById<CheckBox>(R.id.checkboxArebic) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxArebic).isChecked = true
                selectedLanguage = context?.getString(R.string.arebic) ?: "العربي"
                languageCode = "ar"
            }
            languageChooserView.findViewById<CheckBox>(R.id.checkboxPerisan) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxPerisan).isChecked = true
                selectedLanguage = context?.getString(R.string.persian) ?: "فارسی"
                languageCode = "fa"
            }
            // The two Chinese branches set different codes, but changeLocale builds its Locale
            // from the code alone, with no region or script part.
            languageChooserView.findViewById<CheckBox>(R.id.checkboxSimplifiedChienese) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxSimplifiedChienese).isChecked = true
                selectedLanguage = context?.getString(R.string.simplified_chienese) ?: "简体中文"
                languageCode = "za"
            }
            languageChooserView.findViewById<CheckBox>(R.id.checkboxTraditionalChienese) -> {
                languageChooserView.findViewById<CheckBox>(R.id.checkboxTraditionalChienese).isChecked = true
                selectedLanguage = context?.getString(R.string.traditional_chienese) ?: "繁體中文"
                // Any checkbox added to the layout needs a branch here, a line in setListener and
                // a line in clearSelection, or it will not take part in the single-choice
                // behaviour.
                languageCode = "zh"
            }


        }
    }

    /**
     * Sets a transparent background on the dialog window.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs after onCreateDialog, so the dialog already exists here; both dialog and its window
        // are force-unwrapped and throw if either is missing.
        super.onActivityCreated(savedInstanceState)
        // Sets the same transparent background as onCreateDialog, so the window stays transparent
        // even if its background was reset after creation.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Make dialog background transparent
    }

    /**
     * Displays the dialog fragment with a specified tag.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // Adds the fragment through its own transaction instead of the inherited show, so that a
        // commit after the host saved its state does not throw.
        try {
            val transaction = manager.beginTransaction()
            // Added with a tag and no container view, since a dialog fragment shows in its own
            // window.
            transaction.add(this, tag)
            // commitAllowingStateLoss lets the commit go ahead after state is saved, but the
            // dialog may then be missing after the host is restored; any exception is caught and
            // dropped, so a failed show gives no sign to the caller.
            transaction.commitAllowingStateLoss()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Sets up listeners for each language checkbox, and the buttons.
     */
    private fun setListener() {
        // All checkboxes share this fragment as their click listener, and onClick tells them apart
        // by comparing the clicked view with each looked-up box.
        languageChooserView.findViewById<CheckBox>(R.id.checkboxEnglish).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxHindi).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxFrench).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxRussian).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxJapanese).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxKorean).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxSwedish).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxThai).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxGerman).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxGreek).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxSpanish).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxHungary).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxItalian).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxPolish).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxPortuguese).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxTurkish).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxIndonesia).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxMalay).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxSlovenian).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxDanish).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxSerbian).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxArebic).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxPerisan).setOnClickListener(this)
        languageChooserView.findViewById<CheckBox>(R.id.checkboxSimplifiedChienese).setOnClickListener(this)
        // This list, the when branches in onClick and clearSelection must name the same 25
        // checkbox ids.
        languageChooserView.findViewById<CheckBox>(R.id.checkboxTraditionalChienese).setOnClickListener(this)

        // Listener to handle language change when the user taps "Change Language" button
        languageChooserView.findViewById<Button>(R.id.btnChangeLanguage).setOnClickListener {
            // The listener gets the name and code before changeLocale restarts the app, so it sees
            // the pair while this dialog and its host are still alive; the dialog is not dismissed
            // here, because the task cleared in changeLocale removes its host.
            onLanguageChooseListener.onLanguageChoose(selectedLanguage,languageCode)
            changeLocale()
        }

        // Listener to dismiss the dialog when the user taps "Cancel" button
        languageChooserView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            // Closes without calling the listener or changing the locale, so any boxes tapped
            // during this session are dropped; the state-loss variant avoids an exception if the
            // host has already saved its state.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Sets the appropriate language based on the `selectedLanguage` string.
     * Updates the UI to reflect the current selected language.
     */
    private fun setSelectedLanguage(selectedLanguage: String) {
        // Checks which language is currently selected and marks the corresponding CheckBox.
        if(selectedLanguage.equals(activity!!.getString(R.string.english),ignoreCase = true)) {
            // Branches run in order and the first case-insensitive match wins; each compares
            // against a resource resolved in the current locale, so the default "English" matches
            // only while R.string.english resolves to that text. This method only sets a box to
            // checked and never clears others, so it is meant to run once on a freshly inflated
            // layout, and it throws if the fragment has no activity.
            languageChooserView.findViewById<CheckBox>(R.id.checkboxEnglish).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.hindi),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxHindi).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.french),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxFrench).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.russian),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxRussian).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.japanese),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxJapanese).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.korean),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxKorean).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.swedish),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxSwedish).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.thai),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxThai).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.german),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxGerman).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.greek),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxGreek).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.spanish),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxSpanish).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.hungary),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxHungary).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.italian),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxItalian).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.polish),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxPolish).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.portuguese),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxPortuguese).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.turkish),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxTurkish).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.indonesia),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxIndonesia).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.malay),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxMalay).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.slovenian),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxSlovenian).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.danish),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxDanish).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.serbian),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxSerbian).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.arebic),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxArebic).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.persian),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxPerisan).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.simplified_chienese),ignoreCase = true)) {
            languageChooserView.findViewById<CheckBox>(R.id.checkboxSimplifiedChienese).isChecked = true
        } else if(selectedLanguage.equals(activity!!.getString(R.string.traditional_chienese),ignoreCase = true)) {
            // No else branch: when the name matches none of the resources, the dialog opens with
            // nothing checked while languageCode still holds its argument or default value.
            languageChooserView.findViewById<CheckBox>(R.id.checkboxTraditionalChienese).isChecked = true
        }
    }

    /**
     * Unchecks all language CheckBoxes for reset before assigning a new selection.
     */
    private fun clearSelection() {
        // Unchecks all 25 boxes one at a time; each call searches the view tree again, and order
        // does not matter because every box ends up false.
        languageChooserView.findViewById<CheckBox>(R.id.checkboxEnglish).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxHindi).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxFrench).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxRussian).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxJapanese).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxKorean).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxSwedish).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxThai).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxGerman).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxGreek).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxSpanish).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxHungary).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxItalian).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxPolish).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxPortuguese).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxTurkish).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxIndonesia).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxMalay).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxSlovenian).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxDanish).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxSerbian).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxArebic).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxPerisan).isChecked = false
        languageChooserView.findViewById<CheckBox>(R.id.checkboxTraditionalChienese).isChecked = false
        // Runs at the start of every onClick, so after a tap exactly one box is checked.
        languageChooserView.findViewById<CheckBox>(R.id.checkboxSimplifiedChienese).isChecked = false
    }

    /**
     * Updates the app's layout direction and refreshes the UI in the selected language.
     * Changes the locale configuration and restarts the MainActivity to apply the changes.
     */
    private fun changeLocale() {
        // Set the locale to the selected language based on the language code
        val locale = Locale(languageCode)
        // Locale.setDefault changes the default for the whole process, so other code that formats
        // text with the default locale follows the new choice at once.
        Locale.setDefault(locale)

        // Copy the existing configuration of the app's resources
        // A copy of the current configuration is changed so the resources' own object is not
        // changed before updateConfiguration applies the new one.
        val config = Configuration(resources.configuration)
        // Configuration.setLocale also sets the layout direction from the locale, so a
        // right-to-left code such as "ar" or "fa" flips the layout direction as well.
        config.setLocale(locale)

        // Update the app's resources configuration with the new locale
        resources.updateConfiguration(config, resources.displayMetrics)

        // Restart the MainActivity to apply the new locale to the entire app
        val intent = Intent(activity, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK finishes every activity in the current task and starts
        // a fresh MainActivity, so all screens inflate again with the updated resources; nothing
        // here stores the choice beyond the running process.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Starts through the fragment, so the fragment must still be attached to its host when the
        // Change button is tapped.
        startActivity(intent)
    }

    // Interface to allow the host activity to respond to language selection events
    interface OnLanguageChooseListener {
        /**
         * Called when a language is chosen.
         * @param selectedLanguage The selected language as a string.
         */
        fun onLanguageChoose(selectedLanguage: String,languageCode: String)
    }
}
