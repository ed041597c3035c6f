// Stand-in for the maker's report service, which mails the doctor report. No server can be had,
// so the mail goes to the local outbox (files/outbox/, see com.prisalor.netbackup.Outbox): the
// report lines, then the data as XML.
package com.prisalor.netreport;

import android.content.Context;

import com.prisalor.netbackup.Outbox;

import java.io.IOException;
import java.util.List;

public class ReportClient {

    private static final ReportClient INSTANCE = new ReportClient();

    public static ReportClient getInstance() {
        return INSTANCE;
    }

    public void sendReport(Context context, String email, String xml, List<String> lines) throws IOException {
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            body.append(line).append('\n');
        }
        body.append('\n').append(xml);
        Outbox.send(context, email, "Report for your doctor", body.toString());
    }
}
