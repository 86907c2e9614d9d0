/*
 * Shows a dial keypad that builds a number in a text field and starts an outgoing call by
 * navigating to the in-call screen. It passes the number, a resolved name and the direction
 * DialEgress. onViewCreated sets the title from the extension number in the activity-scoped
 * MainViewModel, applies a one-time prefilled number from the arguments, and wires the dial and
 * backspace buttons, while setupKeypad wires the digit keys. Each key press goes through
 * onKeypadClick, which plays a DTMF tone and hands the character to appendCharacter for insertion
 * at the cursor. The binding exists only between onCreateView and onDestroyView.
 */
package com.alverel.ipxdroid.ui.dialpad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.databinding.FragmentDialpadBinding
import com.alverel.ipxdroid.ui.main.MainViewModel
import com.alverel.ipxdroid.utils.DisplayNameResolver
import com.alverel.ipxdroid.utils.SoundManager
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class DialpadFragment : Hilt_DialpadFragment() {

    private var _binding: FragmentDialpadBinding? = null
    /**
     * Throws if read outside the view lifetime, because _binding is null before onCreateView and
     * after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Shared with the host activity, so the title set here goes to the activity's view model.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDialpadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The system keyboard stays hidden on focus, so characters come from the keypad buttons
        // while the field still keeps a cursor for insertion and backspace.
        binding.etsipaddress.showSoftInputOnFocus = false

        // 加载分机号以正确描述标题
        val extenNo = mainViewModel.getExtenNo()
        // With extension 8001 the title is the dial string, a dash, the extension label and 8001.
        // With no extension it is just the dial string.
        val title = if (extenNo.isNotEmpty()) {
            "${getString(R.string.str_dial)} - ${getString(R.string.str_extenno)}${extenNo}"
        } else {
            getString(R.string.str_dial)
        }
        mainViewModel.updateTitle(title)
        
        // 检查是否传来了预填的电话号码，处理后立即移除
        arguments?.getString("prefill_number")?.let { rawNumber ->
            val cleanNumber = rawNumber.filter { it in '0'..'9' || it == '*' || it == '#' || it == '+' }
            // Only digits, *, # and + survive the filter, so +1 (555) 010-2000 becomes
            // +15550102000. Input with none of these leaves the field unchanged.
            if (cleanNumber.isNotEmpty()) {
                binding.etsipaddress.setText(cleanNumber)
                // Moves the cursor to the end so keypad presses append after the prefilled number.
                binding.etsipaddress.setSelection(cleanNumber.length)
                
                // 尝试解析显示名称
                val resolvedName = DisplayNameResolver.resolve(requireContext(), cleanNumber)
                if (resolvedName != null) {
                    binding.nameofdialed.setText(resolvedName)
                }
            }
            // Removing the argument stops the number from being filled in again when the view is
            // recreated, such as on return from the call screen.
            arguments?.remove("prefill_number")
        }
        
        setupKeypad()

        binding.dial.setOnClickListener {
            val callNo = binding.etsipaddress.text.toString()
            // An empty field shows a toast instead of navigating.
            if (callNo.isNotEmpty()) {
                val resolvedName = DisplayNameResolver.resolve(requireContext(), callNo)
                val bundle = Bundle().apply {
                    putString("CallDirection", "DialEgress")
                    putString("CallNo", callNo)
                    // An unresolved name is passed as an empty string rather than left out.
                    putString("CallName", resolvedName ?: "")
                }
                findNavController().navigate(R.id.nav_in_call, bundle)
                
                // Clearing after navigation leaves the keypad empty when the user comes back.
                binding.etsipaddress.setText("")
                binding.nameofdialed.setText("")
            } else {
                Toast.makeText(requireContext(), "Please enter a number", Toast.LENGTH_SHORT).show()
            }
        }
        
        binding.btnBackSpace.setOnClickListener {
            val editable = binding.etsipaddress.text
            val start = binding.etsipaddress.selectionStart
            // Deletes the one character before the cursor. At position 0, or with no cursor (-1),
            // nothing is removed.
            if (editable != null && start > 0) {
                editable.delete(start - 1, start)
            }
        }
        
        binding.btnBackSpace.setOnLongClickListener {
            binding.etsipaddress.setText("")
            binding.nameofdialed.setText("")
            // Returning true consumes the long press, so the normal click does not also delete a
            // character.
            true
        }
    }

    private fun setupKeypad() {
        val keys = listOf(
            binding.one, binding.two, binding.three,
            binding.four, binding.five, binding.six,
            binding.seven, binding.eight, binding.nine,
            binding.zero, binding.star, binding.sharp
        )
        
        // All keys share one handler, and onKeypadClick tells them apart by view id.
        keys.forEach { button ->
            button.setOnClickListener {
                onKeypadClick(it as Button)
            }
        }

        // 支持长按零打加号 (+)
        binding.zero.setOnLongClickListener {
            // Returning true keeps the click from also adding a 0 after the +.
            appendCharacter("+")
            true
        }
    }

    private fun onKeypadClick(button: Button) {
        val char = when (button.id) {
            binding.one.id -> "1"
            binding.two.id -> "2"
            binding.three.id -> "3"
            binding.four.id -> "4"
            binding.five.id -> "5"
            binding.six.id -> "6"
            binding.seven.id -> "7"
            binding.eight.id -> "8"
            binding.nine.id -> "9"
            binding.zero.id -> "0"
            binding.star.id -> "*"
            binding.sharp.id -> "#"
            else -> ""
        }
        
        if (char.isNotEmpty()) {
            SoundManager.startDtmfTone(char[0])
        }

        appendCharacter(char)
    }

    private fun appendCharacter(char: String) {
        val editable = binding.etsipaddress.text ?: return
        val start = binding.etsipaddress.selectionStart
        // Inserts at selectionStart, so moving the cursor lets digits go into the middle, and any
        // selected text is kept rather than replaced.
        editable.insert(start, char)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not hold views after they are destroyed.
        _binding = null
    }
}
