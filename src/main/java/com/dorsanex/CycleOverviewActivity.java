/*
 * Builds a screen of cycle rows and statistics rows from two adapters, then turns that screen into
 * a PDF for e-mail. onCreate inflates each adapter row and appends a period-length text to each
 * cycle row. The Send item leads to sendPdf, which has writePdf read the texts back out of the
 * built views, so the PDF always matches what is on screen. text() flattens a row into one string,
 * and encodable() keeps the chosen font from failing on a character.
 */
package com.dorsanex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dorsanex.adapter.CycleListAdapter;
import com.dorsanex.adapter.StatisticsAdapter;
import com.dorsanex.model2.DateRange;
import com.dorsanex.util.AppInfo;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cycle overview that "Send PDF by email" on the charts tab opens (paid edition): the cycles as
 * the list of cycles shows them, each with its period length, and the statistics rows. Send writes
 * what the screen shows, one line a row, to files/pdf/cycle_overview.pdf and hands it to an e-mail
 * app.
 */
public class CycleOverviewActivity extends GenericAppCompatActivity {

    /**
     * Both values are in PDF points (1/72 inch). MARGIN is the left inset, the top inset and the
     * lowest baseline allowed before a page break. LEADING is the step between baselines for the
     * 11-point font.
     */
    private static final float MARGIN = 50;
    private static final float LEADING = 16;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cycle_overview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.cycle_overview);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewGroup cycles = (ViewGroup) findViewById(R.id.cycle_overview_cycles);
        CycleListAdapter cycleAdapter = new CycleListAdapter(this);
        for (int i = 0; i < cycleAdapter.getCount(); i++) {
            // A null recycled view gives the adapter nothing to reuse, so each position gets its
            // own row. The row must be a ViewGroup so that the period text can be appended to it.
            ViewGroup row = (ViewGroup) cycleAdapter.getView(i, null, cycles);
            // A cycle starts with its period: the recorded period that holds the cycle's first day.
            DateRange cycle = (DateRange) cycleAdapter.getItem(i);
            DateRange period = new DateRange(cycle.getStart(), getModel().getPeriodEnd(cycle.getStart()));
            TextView periodText = new TextView(this);
            periodText.setText(getString(R.string.period_length) + ": " + period.getInclusiveDays()
                    + " " + getString(R.string.day_abbrev));
            row.addView(periodText);
            cycles.addView(row);
        }

        ViewGroup statistics = (ViewGroup) findViewById(R.id.cycle_overview_statistics);
        StatisticsAdapter statisticsAdapter = new StatisticsAdapter(this);
        for (int i = 0; i < statisticsAdapter.getCount(); i++) {
            statistics.addView(statisticsAdapter.getView(i, null, statistics));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.send_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            sendPdf();
        }
        // The send item is handled here, but it is still passed to super, and super's result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private String title() {
        return AppInfo.getAppName(this) + " - " + getString(R.string.cycle_overview);
    }

    /**
     * The PDF goes to the e-mail app through the app's FileProvider, which lets the receiver read it.
     */
    private void sendPdf() {
        // The name is fixed and the file is in app-private storage, so each send overwrites the
        // previous PDF.
        File file = new File(new File(getFilesDir(), "pdf"), "cycle_overview.pdf");
        try {
            writePdf(file);
        } catch (IOException e) {
            // When writing fails, nothing is shared; the toast carries the exception message.
            Toast.makeText(this, getString(R.string.error_sending_email) + " (" + e.getMessage() + ")", Toast.LENGTH_LONG).show();
            return;
        }
        // The authority must match the provider declared for the app, and the pdf folder must be
        // one that the provider exposes, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.dorsanex.fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/pdf");
        send.putExtra(Intent.EXTRA_SUBJECT, title());
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.send_pdf_to_email)));
    }

    /** The title, then each heading and row of the screen as one line; a new A4 page when one is full. */
    private void writePdf(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add(title());
        ViewGroup layout = (ViewGroup) findViewById(R.id.cycle_overview_layout);
        // Only the layout's direct children and their children are read. A TextView child gives
        // one line; any other child is cast to ViewGroup, and each of its children gives one line.
        // A hidden row still adds an empty line.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                lines.add(text(child));
            } else {
                for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
                    lines.add(text(((ViewGroup) child).getChildAt(j)));
                }
            }
        }

        // Creates the pdf folder on first use. If that fails, save throws an IOException, which
        // sendPdf reports.
        file.getParentFile().mkdirs();
        // The loader needs a context before the font stream can be read from the library's
        // resources.
        PDFBoxResourceLoader.init(this);
        PDDocument document = new PDDocument();
        try {
            // The library's own TrueType font: letters it lacks are written as '?'.
            PDFont font = PDType0Font.load(document,
                    PDFBoxResourceLoader.getStream("com/tom_roush/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
            PDPageContentStream content = null;
            float y = 0;
            for (String line : lines) {
                if (content == null || y < MARGIN) {
                    if (content != null) {
                        content.endText();
                        content.close();
                    }
                    PDPage page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    content = new PDPageContentStream(document, page);
                    content.beginText();
                    content.setFont(font, 11);
                    y = page.getMediaBox().getHeight() - MARGIN;
                    content.newLineAtOffset(MARGIN, y);
                } else {
                    content.newLineAtOffset(0, -LEADING);
                    y -= LEADING;
                }
                content.showText(encodable(font, line));
            }
            // lines always holds at least the title, so content is non-null here.
            content.endText();
            content.close();
            document.save(file);
        } finally {
            document.close();
        }
    }

    /** The line with each character the font cannot write replaced by '?'. */
    private static String encodable(PDFont font, String line) throws IOException {
        StringBuilder out = new StringBuilder();
        // The loop steps by code point, not by char, so a surrogate pair is tested as one
        // character, becomes a single '?' when it cannot be encoded, and advances i by 2.
        for (int i = 0; i < line.length(); ) {
            int cp = line.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            try {
                font.encode(ch);
                out.append(ch);
            } catch (IllegalArgumentException e) {
                out.append('?');
            }
            i += Character.charCount(cp);
        }
        return out.toString();
    }

    /** The texts a view shows, its visible text views side by side. */
    private static String text(View view) {
        // Both INVISIBLE and GONE views give an empty string.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Buttons and other TextView subclasses also land here. A PDF line cannot break, so
            // line breaks become spaces.
            return ((TextView) view).getText().toString().replace('\n', ' ');
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text.length() > 0) {
                // Empty texts are skipped and the rest are joined by two spaces, so children
                // showing "A", nothing and "B" give "A  B".
                out.append(out.length() > 0 ? "  " : "").append(text);
            }
        }
        return out.toString();
    }
}
