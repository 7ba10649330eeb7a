/*
 * Forwards each incoming request to one configured HTTP backend and copies the backend's status,
 * headers and body back to the client. Subclasses adjust the outgoing request before it is sent
 * and the servlet response before the body is streamed.
 */
package org.ixrolio.platform.servlet;

import java.io.*;
import java.util.*;
import javax.servlet.*;
import javax.servlet.http.*;
import lombok.*;
import org.apache.http.*;
import org.apache.http.client.*;
import org.apache.http.client.methods.*;
import org.apache.http.impl.client.*;

@Getter
@Setter
public abstract class ProxyServlet extends HttpServlet
{
    private String proxyHost;
    private int proxyPort;
    private String proxyPath;
    /**
     * init does not read these flags, so they stay false unless the setters are called.
     */
    private boolean followRedirects, removePrefix;

    @Override
    @SneakyThrows
    public void init(ServletConfig config)
    {
        super.init(config);
        proxyHost = config.getInitParameter("proxyHost");
        // A missing proxyPort parameter becomes -1, which then appears in the target URL as ":-1".
        proxyPort = Integer.parseInt(Objects.requireNonNullElse(config.getInitParameter("proxyPort"), "-1"));
        proxyPath = config.getInitParameter("proxyPath");
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        var path = removePrefix ? Objects.toString(request.getPathInfo(), "") : request.getRequestURI();
        var proxyRequest = RequestBuilder.create(request.getMethod()).setUri("http://" + proxyHost + ":" + proxyPort + proxyPath + path + (request.getQueryString() == null ? "" : "?" + request.getQueryString())).build();
        // The client is built for each request and closed when this block ends, after the body is
        // written.
        try (var client = followRedirects ? HttpClients.createDefault() : HttpClients.custom().disableRedirectHandling().build()) {
            configureRequest(proxyRequest, request, response, client);
            var proxyResponse = client.execute(proxyRequest);
            response.setStatus(proxyResponse.getStatusLine().getStatusCode());
            for (var header : proxyResponse.getAllHeaders()) {
                response.addHeader(header.getName(), header.getValue());
            }
            // Runs after the headers are copied but before the body is written, so the status and
            // headers can still be changed.
            handleResponse(request, response, proxyResponse);
            if (proxyResponse.getEntity() != null) {
                proxyResponse.getEntity().writeTo(response.getOutputStream());
            }
        }
    }

    protected abstract void handleResponse(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, HttpResponse httpResponse);

    protected abstract void configureRequest(HttpUriRequest httpMethodProxyRequest, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, HttpClient httpClient) throws IOException;
}
